// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client gives one fix
// per start(), so the option is accepted and changes nothing.
package com.baidu.location;

public class LocationClientOption {
	public void setScanSpan(int scanSpan) {
	}
}
