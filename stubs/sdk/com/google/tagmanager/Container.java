// Stand-in for Google Tag Manager v3 (com.google.tagmanager.Container): a container known only by its id (no tags,
// no macros are loaded).
package com.google.tagmanager;

public class Container {
	private final String containerId;

	Container(String containerId) {
		this.containerId = containerId;
	}
}
