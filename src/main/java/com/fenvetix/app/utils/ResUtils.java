/*
 * Looks up resource IDs by name at run time in a chosen package, for drawables or strings; the
 * enum supplies the resource-type word that getIdentifier needs. Resources.getIdentifier returns 0
 * when no resource matches, so callers must check for 0.
 */
package com.fenvetix.app.utils;

import android.content.Context;

public class ResUtils
{
	public enum ResType
	{
		DRAWABLE("drawable"), STRING("string");

		private final String	type;

		private ResType(String s)
		{
			type = s;
		}
	}

	private Context		mCtxt;
	private String		mPackageName;

	private ResUtils(Context ctxt, String packageName)
	{
		mCtxt = ctxt;
		mPackageName = packageName;
	}

	/**
	 * Each call builds a new instance; nothing is cached between calls.
	 */
	public static ResUtils getInstance(Context ctxt, String packageName)
	{
		return new ResUtils(ctxt, packageName);
	}

	public int resIdFromString(final String resName, final ResType resType)
	{
		return mCtxt.getResources().getIdentifier(resName, resType.type, mPackageName);
	}

	public int drawableIdFromString(final String resName)
	{
		return resIdFromString(resName, ResType.DRAWABLE);
	}

	public int stringIdFromString(final String resName)
	{
		return resIdFromString(resName, ResType.STRING);
	}
}
