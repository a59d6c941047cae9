package com.solrizo.naviapps.progorod;

/**
 * What the native engine draws and shows through the map view: frames, sounds and dialogs.
 */
public interface DrawListener
{
	public void setBitmapPixels(int[] pixels, int screenWidth, int screenHeight, int x, int y, int spriteWidth, int spriteHeight);

	public void playSound(int sampleRate, int channelCount, int sampleSize, int volume, byte[] sound);

	public boolean showMessageBox(String text, String title);

	public void setDialogVisible(boolean visible);
}
