package edu.uga.DICCCOL;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading of DICCCOL list files.
 */
public final class DicccolUtilIO {

	private DicccolUtilIO(){
	}

	/**
	 * Reads a file of whole numbers, one a line; blank lines are skipped.
	 * @param fileName the file.
	 * @return the numbers, in order.
	 * @throws IOException if the file cannot be read.
	 * @throws NumberFormatException if a line is not a whole number.
	 */
	public static List<Integer> loadFileToIntegerArrayList(String fileName) throws IOException{
		List<Integer> list=new ArrayList<Integer>();
		try(BufferedReader in=new BufferedReader(new FileReader(fileName))){
			String line;
			while((line=in.readLine())!=null){
				// readLine strips the line ending; trim also removes spaces and tabs, so such
				// lines count as blank.
				line=line.trim();
				if(line.length()>0)
					list.add(Integer.valueOf(line));
			}
		}
		return list;
	}
}
