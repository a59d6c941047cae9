/*
 * Pairs a resource file name with its subdirectory under the install directory, for lookup by
 * ResourceLocator.
 */
package com.solrizo.naviapps.progorod;

class ResourceEntry {
	final ResourceLocator owner;

  public String fileName;
  public String subDir;

	public ResourceEntry(ResourceLocator _o, String _fileName, String _subDir)
	{
		super();
		owner = _o;
		fileName = _fileName;
		subDir = _subDir;
	}
}
