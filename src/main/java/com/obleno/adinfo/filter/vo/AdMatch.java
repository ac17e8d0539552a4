/*
 * Public holder for protocol strings and an apiFramework value used in ad matching.
 */
package com.obleno.adinfo.filter.vo;

import java.util.ArrayList;

public class AdMatch
	{
		public ArrayList<String> protocol;
		public String apiFramework;
		
		public AdMatch() {}
	}
