package com.velsavia.multisliceimage;

import com.velsavia.util.InfoList;

/**
 * An image that stores items of information (key / value pairs) with itself: for the whole
 * image, for one element of a dimension, or for one slice.
 */
public interface InfoStorer
{
	/** Gets an item of information of the whole image. */
	String getInfo(String field) throws InfoNotFoundException;

	/** Gets an item of information of one element of a dimension. */
	String getInfo(String field, int dimension, int element) throws InfoNotFoundException;

	/** Gets an item of information of one slice. */
	String getSliceInfo(String field, int slice) throws InfoNotFoundException;

	/** Stores an integer item of information of the whole image. */
	void putInfo(String field, int info) throws MultiSliceImageException;

	/** Stores a real item of information of the whole image. */
	void putInfo(String field, float info) throws MultiSliceImageException;

	/** Stores a text item of information of the whole image. */
	void putInfo(String field, String info) throws MultiSliceImageException;

	/** Stores an integer item of information of one element of a dimension. */
	void putInfo(String field, int info, int dimension, int element) throws MultiSliceImageException;

	/** Stores a real item of information of one element of a dimension. */
	void putInfo(String field, float info, int dimension, int element) throws MultiSliceImageException;

	/** Stores a text item of information of one element of a dimension. */
	void putInfo(String field, String info, int dimension, int element) throws MultiSliceImageException;

	/** Stores a text item of information of one slice. */
	void putSliceInfo(String field, String value, int slice) throws MultiSliceImageException;

	/** Removes an item of information of the whole image. */
	void removeInfo(String field) throws MultiSliceImageException;

	/** Removes an item of information of one element of a dimension. */
	void removeInfo(String field, int dimension, int element) throws MultiSliceImageException;

	/** Gets the information list of the whole image. */
	InfoList getInfoList();

	/** Gets the information list of one element of a dimension. */
	InfoList getInfoList(int dimension, int element) throws IndexOutOfBoundsException;

	/** Gets the information list of one slice. */
	InfoList getSliceInfoList(int slice) throws IndexOutOfBoundsException, MultiSliceImageException;

	/** Replaces the information list of the whole image. */
	void setInfoList(InfoList infoList) throws MultiSliceImageException;

	/** Replaces the information list of one element of a dimension. */
	void setInfoList(InfoList infoList, int dimension, int element) throws MultiSliceImageException;

	/** Replaces the information list of one slice. */
	void setSliceInfoList(InfoList infoList, int slice) throws MultiSliceImageException;

	/** Appends items to the information list of the whole image. */
	void appendInfoList(InfoList infoList) throws MultiSliceImageException;

	/** Appends items to the information list of one element of a dimension. */
	void appendInfoList(InfoList infoList, int dimension, int element) throws MultiSliceImageException;
}
