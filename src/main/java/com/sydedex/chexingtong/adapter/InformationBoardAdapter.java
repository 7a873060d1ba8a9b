/*
 * Inherits every behaviour from CitysAdapter, including zero rows for a null list, and adds
 * nothing.
 */
package com.sydedex.chexingtong.adapter;

import android.content.Context;

import com.sydedex.chexingtong.parers.City;

import java.util.List;

/**
 * Cities that have an information board; the rows are those of the city list.
 */
public class InformationBoardAdapter extends CitysAdapter {

	public InformationBoardAdapter(Context mContext, List<City> citys) {
		super(mContext, citys);
	}
}
