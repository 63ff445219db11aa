/*
 * Callback that passes one chosen date as separate year, month and day strings.
 */
package com.zalvedor.util;

public interface ClickDataListener {
	public void clickData(String year,String month,String day);

}
