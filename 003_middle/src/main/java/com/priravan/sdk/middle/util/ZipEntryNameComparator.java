/*
 * Compares names with String.compareTo, which is case-sensitive: an uppercase name sorts before
 * the same name in lowercase.
 */
package com.priravan.sdk.middle.util;

import java.util.Comparator;
import java.util.zip.ZipEntry;

/**
 * Orders zip entries by name, so the signature blocks of a jar are always read in the same order.
 */
public class ZipEntryNameComparator implements Comparator<ZipEntry> {

	@Override
	public int compare(ZipEntry lhs, ZipEntry rhs) {
		return lhs.getName().compareTo(rhs.getName());
	}
}
