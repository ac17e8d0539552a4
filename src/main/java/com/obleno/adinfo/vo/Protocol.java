/*
 * Immutable pair of protocol name and version, set once in the constructor and read through
 * getters.
 */
package com.obleno.adinfo.vo;

public class Protocol {
	
	private String _version;
	private String _name;
	
	public Protocol(String name,String version){
		
		this._version=version;
		this._name=name;
	}

	public String getVersion() {
		return _version;
	}
	

	public String getName() {
		return _name;
	}

}
