package com.fenvotix.interfaces;

/**
 * Implemente cette interface pour calculer la position de scroll vertical
 * et la hauteur du layout de la widget de scroll
 *
 */
public interface ComputeScrollY {
	public void computeScrollY();
	/**
	 * getComputedScrollY is read only when this returns true; otherwise a scroll position of 0 is
	 * used.
	 */
	public boolean scrollYIsComputed();
	public int getComputedScrollY();
	public int getLayoutHeight();
	
}
