/*
 * Maps an IPv4 address string to a region label. Ranges are loaded from a CSV file at
 * construction, and each lookup binary-searches them. Each range is a LabeledPoint whose x and y
 * hold the numeric first and last address and whose label is the region. The loader keeps rows in
 * file order, so the search relies on the file being sorted by start address with no overlaps.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public final class IpLocator
{
	//*************************************************************************
	// VARIABLES
	//*************************************************************************
	
	/**
	 * List of known IP range.
	 */
	private final ArrayList ranges;
	
	//*************************************************************************
	// CONSTRUCTORS
	//*************************************************************************
	
	public IpLocator()
	{
		ranges = new ArrayList();
		loadDatabase();
	}
	
	//*************************************************************************
	// LOGIC
	//*************************************************************************
	
	public final String findRegion(final String ip)
	{
		// Returned when no range contains the address, including when loading failed and the list
		// is empty.
		String retval = "Unknown";
		if (ip.equals("127.0.0.1"))
		{
			return "Localhost";
		}
		// Expects a dotted quad; fewer than four parts or a non-numeric part makes this method
		// throw.
		final String[] octets = ip.split("\\.");
		final int[] ipNumber = new int[4];
		for (int j = 0 ; j < 4 ; j++)
		{
			ipNumber[j] = Integer.parseInt(octets[j]);
		}
		
		double index = ipNumber[0] * 256.0 * 256.0 * 256.0 + ipNumber[1] * 256.0 * 256.0 + ipNumber[2] * 256.0
				+ ipNumber[3];
		int min = 0;
		int max = this.ranges.size() - 1;
		while (min <= max)
		{
			int cur = (int)Math.floor((min + max) / 2);
			final LabeledPoint curRange = (LabeledPoint)ranges.get(cur);
			
			// Both range bounds are inclusive.
			if ((curRange.x <= index) && (index <= curRange.y))
			{
				retval = curRange.label;
				break;
			} // end of if ()
			if (index < curRange.x)
			{
				max = cur - 1;
			} // end of if ()
			else
			{
				min = cur + 1;
			} // end of else
		} // end of while
		
		return retval;
	}
	
	private void loadDatabase()
	{
		// A relative path, so it resolves against the process working directory.
		final String filePath = "lib" + JChatServerConfig.fileSeparator + JChatServerConfig.ipCountryFile;
		try
		{
			final FileReader fRead = new FileReader(filePath);
			final BufferedReader bufRead = new BufferedReader(fRead);
			// skip the header line
			bufRead.readLine();
			String line = null;
			while ((line = bufRead.readLine()) != null)
			{
				line = line.trim();
				if (line.length() <= 0)
				{
					continue;
				}
				// Fields are quoted and separated by '","', so after the split only the outer
				// quotes remain, and those are stripped from the fields used. Rows without exactly
				// five fields are skipped. Fields 0 and 1 are the range bounds, and field 4 is the
				// label.
				String[] entries = line.split("\",\"");
				if (entries.length != 5)
				{
					continue;
				}
				entries[0] = entries[0].replaceAll("\"","");
				entries[1] = entries[1].replaceAll("\"","");
				entries[4] = entries[4].replaceAll("\"","");
				LabeledPoint entry = new LabeledPoint(Double.parseDouble(entries[0]),
						Double.parseDouble(entries[1]),entries[4]);
				this.ranges.add(entry);
			}
			fRead.close();
			bufRead.close();
		}
		catch (Exception e)
		{
			
		}
	}
}
