// Stand-in for the MagicIndicator tab-bar library (not served): an indicator drawn under the titles (a View).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Empty, unlike the library's indicator interface.
 */
public interface IPagerIndicator {
}
