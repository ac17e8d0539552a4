package sg.vallavio.views.controllers;

import android.view.View;
import android.widget.ListView;

import net.misalia.AppHarness;
import net.misalia.XMainActivity;
import net.misalia.XMainViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.views.controllers.chart.ChartViewController;
import sg.vallavio.views.controllers.common.MainViewController.ShowType;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FwScratchTmpTest {
	@Test
	public void t() throws Exception {
		XMainActivity a = AppHarness.launch().get();
		XMainViewController main = (XMainViewController) a.view_main;
		ChartViewController screen = new ChartViewController(a, main, RadioactivePrefs.shared().stationsById.get("stn1"), main.createTitleBarFromTitle("Chart"));
		main.showView(screen, ShowType.STACK_ADD);
		for (int i = 0; i < 10; i++) {
			AppHarness.idleFor(1000);
			ListView l = (ListView) screen.findViewByName("chart_items");
			View e = screen.findViewByName("chart_list_lbl_empty");
			System.out.println("DBG " + i + " vis=" + l.getVisibility() + " shown=" + l.isShown() + " ad=" + l.getAdapter() + " cnt=" + (l.getAdapter() == null ? -1 : l.getAdapter().getCount()) + " ch=" + l.getChildCount() + " h=" + l.getHeight() + " empty=" + e.getVisibility() + " text=" + AppHarness.screenText(screen.controllerView).replace('\n', '|') + " root=" + screen.controllerView.isShown() + "/" + screen.controllerView.getParent() + " stack=" + main.view_stackable.stack.size() + "/" + main.view_stackable.controllerView.getVisibility() + "/" + main.view_stackable.controllerView.isShown() + " top=" + main.view_stackable.getTopController() + " reqs=" + AppHarness.servers().requests().stream().filter(r -> r.contains("chart")).count());
		}
	}
}
