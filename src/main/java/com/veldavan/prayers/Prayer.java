/*
 * The five daily prayers, each with a short code carried in intent extras and an index.
 */
package com.veldavan.prayers;

public enum Prayer {
	FAJR("FR", 0), DOUHR("DR", 1), ASR("AR", 2), MAGHRIB("MB", 3), ISHAA("IS", 4);
	private String val;
	private int index;
	private Prayer(String val, int index){
		this.val = val;
		this.index = index;
	}
	public String val(){
		return val;
	}
	public int index(){
		return index;
	}
    /**
     * Looks up a prayer by its code, ignoring case; null or unknown text gives null.
     */
    public static Prayer fromString(String text) {
        if (text != null) {
          for (Prayer b : Prayer.values()) {
            if (text.equalsIgnoreCase(b.val)) {
              return b;
            }
          }
        }
        return null;
      }
}
