package com.zalvedor.util;

public interface ClickDataListener {
	public void clickData(String text,String args1,String args2);

}
