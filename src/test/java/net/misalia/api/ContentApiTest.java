package net.misalia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.misalia.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The content API client's photo feed request, made by no screen of the app, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentApiTest {

	@Test
	public void photoFeedComesBackAsASectionWithItsAlbums() throws Exception {
		AppHarness.launch();
		PhotoSection section = new AstroRadioAPI().getPhotosFeedList();

		assertEquals("Out and About", section.getPhotoSectionName());
		assertEquals(2, section.getListOfAlbums().size());
		assertTrue(AppHarness.servers().requests().stream().anyMatch(r -> r.contains("/rest/content/site/ContentFishtank/")));
	}
}
