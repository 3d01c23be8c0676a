/*
 * Maps a section letter to a list row, or -1 when none.
 */
package com.soldador.iwifi.adapter;

public interface SectionIndexer {

    int getPositionForSection(String letter);

}
