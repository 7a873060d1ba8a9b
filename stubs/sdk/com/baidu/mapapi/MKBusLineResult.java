/*
 * Stand-in for the Baidu map SDK's bus line result: named by MKSearchListener only; no such
 * search is made here.
 */
package com.baidu.mapapi;

public class MKBusLineResult {
}
