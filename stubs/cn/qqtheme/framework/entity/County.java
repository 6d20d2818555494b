/* Stand-in for AndroidPicker (cn.qqtheme.framework; no registry serves it): a place of the address data set. */
package cn.qqtheme.framework.entity;

public class County extends Area {
}
