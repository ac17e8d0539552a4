/*
 * Builds an ad-info leaf whose _ad is a Vast2InLineAd parsed from the given element.
 */
package com.obleno.adinfo.vast.vast2;

import com.obleno.adinfo.AdInfoLeaf;
import com.obleno.debug.Awp;

import org.w3c.dom.Element;

public class Vast2AdInfoLeaf extends AdInfoLeaf
	{
		public Vast2AdInfoLeaf(Element xml)
		{
			Awp.info();
			
				_ad = new Vast2InLineAd(xml);
			
		
		}
	}
