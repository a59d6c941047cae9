/*
 * Maps eight known resource files to full paths, choosing for each file either the data directory
 * or the install directory plus the entry's subdirectory. The constructor fixes that choice in
 * useInstalled. resolvePath finds the name with indexOf and builds the path, and getPath and
 * getEntryPath are shorthands for it.
 */
package com.solrizo.naviapps.progorod;

class ResourceLocator {
  private final ResourceEntry[] entries;

  private String installDir;
  private String dataDir;

  public int count;

  /**
   * Indexed like entries; true means the file is read from the install directory.
   */
  private boolean[] useInstalled;


	ResourceLocator(String dataPath, String installPath)
	{

		entries = new ResourceEntry[8];
		entries[0]  = new ResourceEntry(this, "fonts.vol",	"ui/");
		entries[1]  = new ResourceEntry(this, "forms.vol",		"ui/");
		entries[2]  = new ResourceEntry(this, "images.vol",	"ui/");
		entries[3]  = new ResourceEntry(this, "languages.vol",	"ui/");
		entries[4]  = new ResourceEntry(this, "sounds.vol",	"ui/");
		entries[5]  = new ResourceEntry(this, "version.txt",	"");
		entries[6]  = new ResourceEntry(this, "oem_info.bin",	"");
		entries[7]  = new ResourceEntry(this, "skin_solrizo-modern.vol", "ui/");
		installDir = installPath + "/";
		dataDir = dataPath + "/";
		count = entries.length;

		useInstalled = new boolean[count];
		for (int i = 0; i < useInstalled.length; ++i)
			useInstalled[i] = false;

		// When both paths are equal, every flag stays false and all files resolve to the data
		// directory. Otherwise fonts and sounds come from the install directory, forms, images,
		// languages and the skin do so only outside lite mode, and version.txt and oem_info.bin
		// never do.
		if (!dataPath.equalsIgnoreCase(installPath))
		{
				useInstalled[0] = true; useInstalled[4] = true;
				if (BaseMapActivity.liteMode)
				{
						useInstalled[1] = false; useInstalled[2] = false; useInstalled[3] = false; useInstalled[7] = false;
				}
				else
				{
						useInstalled[1] = true; useInstalled[2] = true; useInstalled[3] = true; useInstalled[7] = true;
				}
				useInstalled[5] = false; useInstalled[6] = false;
		}
	}

	/**
	 * Matching ignores case and returns the first matching index, or -1 for an unknown name.
	 */
	public int indexOf(String entry){
    for(int i = 0; i < entries.length; i++)
      if(entries[i].fileName.equalsIgnoreCase(entry))
        return i;

    return -1;
  }

  public String getEntryPath(int index){
    return getPath(entries[index].fileName);
  }

  public String resolvePath(String filePath, boolean onlyData){
    boolean useInst = false;

    int index = indexOf(filePath);
    if(index >= 0 && index < count)
      useInst = useInstalled[index];

    String res;
    // Example: with dataPath "/d" and installPath "/i" outside lite mode, "images.vol" gives
    // "/i/ui/images.vol", while onlyData or an unknown name gives "/d/" plus the name as passed.
    if(onlyData || !useInst)
      res = dataDir + filePath;
    else
      res = installDir + entries[index].subDir + filePath;

    return res;
  }

  public String getPath(String filePath){
    return resolvePath(filePath, false);
  }
}
