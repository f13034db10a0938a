package de.pelmenex.ip.cv.httpclient;

import java.util.ArrayList;

/**
 * 
 * ResultFileList holds the names of the result files, given as a
 * semicolon-separated list, e.g. "result-mesh.obj; texture.jpg;".
 * 
 */
public class ResultFileList
{
	private ArrayList<String> mList;

	public ResultFileList(String list)
	{
		setList(list);
	}

	/**
	 * Returns the held list itself, so changes made by the caller change this object.
	 */
	public ArrayList<String> getList()
	{
		return mList;
	}

	/**
	 * replaces the names by those of the given list
	 * 
	 * @param list
	 *            semicolon-separated file names; spaces around a name and
	 *            empty pieces are no names
	 */
	public void setList(String list)
	{
		// A new list on each call, so a list taken earlier from getList keeps the old names.
		mList = new ArrayList<String>();
		for (String name : list.split(";"))
		{
			if (!name.trim().equals(""))
				mList.add(name.trim());
		}
	}
}
