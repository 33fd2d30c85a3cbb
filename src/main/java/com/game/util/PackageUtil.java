/*
 * Collects the package name of each installed package the PackageManager returns, in that order,
 * into a new list; the class has no instances.
 */
package com.game.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {

	private PackageUtil() {

	}

	public static List<String> getInstalledPackageNames(Context context) {
		List<String> names = new ArrayList<>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}
}
