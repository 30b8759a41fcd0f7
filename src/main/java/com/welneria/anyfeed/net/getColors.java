/*
 * Returns a random color as a "#RRGGBB" string picked from a fixed list of hex codes.
 */
package com.welneria.anyfeed.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class getColors
{

    public String colors(){


		List<String> items_color=new ArrayList<String>();
		if (items_color.size()==0) {
			try {
				String color_all = "#F44336#EF5350#D32F2F#B71C1C#FF1744#D50000#E91E63#F48FB1#EC407A#D81B60#AD1457#E91E63#880E4F#F50057#C51162#" +
						"9C27B0#BA68C8#9C27B0#7B1FA2#4A148C#E040FB#D500F9#AA00FF#673AB7#7E57C2#5E35B1#311B92#B388FF#651FFF#3F51B5#7986CB#3949AB#283593#1A237E#" +
						"3D5AFE#2196F3#42A5F5#1E88E5#0D47A1#03A9F4#039BE5#0277BD#01579B#0091EA#00BCD4#00ACC1#00838F#006064#00B8D4#009688#4DB6AC#009688#00695C#00695C#00BFA5#" +
						"4CAF50#388E3C#1B5E20#689F38#33691E#64DD17#827717#CDDC39#AEEA00#F57F17#FBC02D#F9A825#FFD600#FFC107#FF6F00#FF8F00#FFA000#FFAB00#FF9800#EF6C00#E65100#" +
						"FB8C00#FF6D00#FF5722#FF8A65#FF8A65#FF5722#BF360C#FF3D00#DD2C00#795548#3E2723#757575#616161#424242#212121#607" +
						"D8B#78909C#546E7A#37474F#263238";
				// Splitting on "#" leaves an empty first part before the leading "#"; the length
				// check below drops it.
				String[] splited = color_all.split("#");
				for (String s : splited) {
					// Only entries of exactly six characters are kept.
					if (s.length() == 6) {
						items_color.add(s);
					}
				}
			} catch (Exception e) {
			}
		}

		Random r = new Random();
		int Low = 0;
		int High = items_color.size() - 1;


		// The bound High - Low + 1 equals the list size, so each index from 0 to size-1 is equally
		// likely.
		int random = r.nextInt(High - Low + 1) + Low;
		// Returned unchanged only if reading the picked entry fails.
		String color = "#3F51B5";
		try {
			color = "#" + items_color.get(random);
		} catch (Exception e) {
		}

    	return color;
    }
	
}
