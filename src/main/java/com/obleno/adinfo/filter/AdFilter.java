package com.obleno.adinfo.filter;

import com.obleno.adinfo.Creative;
import com.obleno.adinfo.NonLinearCreative;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.MediaFile;

import java.util.ArrayList;

public class AdFilter
	{
		/**
		 * Set once by the constructor; the media-file filter reads its protocol list, and the
		 * other filters ignore it.
		 */
		private AdMatch _adMatch;

		/**
		 * An instance of com.obleno.adinfo.filter.AdFilter class.
		 * 
		 * @param adMatch
		 * 
		 */

		public AdFilter(AdMatch adMatch)
		{
			_adMatch = adMatch;
		}
		
		/**
		 * Returns true if the creative is the first one of the ArrayList.
		 * 
		 * @param item Element of an Array.
		 * @param index Index of element passed as item in the array list.
		 * @param arr Array when filtering takes place.
		 * 
		 */

		public boolean filterOnCreative(Creative item, int index, ArrayList arr)
		{
			if (index == 0)
				return true;
			else
				return false;
		}
		
		/**
		 * Returns true if the element's source contains one of the protocols in _adMatch,
		 * or, when no protocols are set, if it is the first element.
		 * 
		 * @param item Element of an Array.
		 * @param index Index of element passed as item in the array list.
		 * @param arr Array when filtering takes place.
		 * 
		 */

		public boolean filterOnLinearMediaFiles(MediaFile item, int index, ArrayList arr)
		{
			// A null protocol list means no preference, and the first media file is kept. An empty
			// list rejects every file.
			if (_adMatch.protocol != null)
			{
				for (String protocol : _adMatch.protocol)
				{
					// Matching is a case-sensitive substring test anywhere in the source, not only
					// at its start.
					if (item.source.indexOf(protocol) > -1)
					{
						return true;
					}
				}
				return false;
			}
			else
			{
				if (index == 0)
					return true;
				else
					return false;
			}

		}
		
		/**
		 * Returns true if the non linear creative's apiFramework matches "VPAID".
		 * 
		 * @param item Element of an Array.
		 * @param i Index of element passed as item in the array list.
		 * @param arr Array when filtering takes place.
		 * 
		 */

		public boolean filterForVPaidNonLinearCreatives(NonLinearCreative item, int i, ArrayList arr)
		{
			if (item.getNonLinearMediaInfo() != null)
			{
				// The apiFramework is compared, ignoring case, with the VAST value "VPAID".
				if (item.getNonLinearMediaInfo().apiFramework != null
					&& item.getNonLinearMediaInfo().apiFramework != ""
					&& item.getNonLinearMediaInfo().apiFramework.equalsIgnoreCase("VPAID"))
					return true;
				else
					return false;
			}
			else
			{
				return false;
			}
		}
	}
