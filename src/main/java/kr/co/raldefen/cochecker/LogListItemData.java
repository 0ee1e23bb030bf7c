/*
 * Holds the file name of one saved log for a list row.
 */
package kr.co.raldefen.cochecker;

class LogListItemData
{
	String	fileName;

	LogListItemData (String filename)
	{
		this.fileName		= filename;
	}
}
