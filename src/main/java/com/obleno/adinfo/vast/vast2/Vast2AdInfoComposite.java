/*
 * Builds an ad-info composite by passing a Vast2WrapperAd parsed from the element to
 * createAdRequest.
 */
package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.AdInfoComposite;
import com.obleno.debug.Awp;

import org.w3c.dom.Element;

public class Vast2AdInfoComposite extends AdInfoComposite
	{
		public Vast2AdInfoComposite(Element xml)
		{
			Awp.info();
			createAdRequest(new Vast2WrapperAd(xml));
		}
	}
