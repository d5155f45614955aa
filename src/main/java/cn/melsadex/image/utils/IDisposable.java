/*
 * Single method for objects that release held resources on demand.
 */
package cn.melsadex.image.utils;

public interface IDisposable {
	void dispose();
}
