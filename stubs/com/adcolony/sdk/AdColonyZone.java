// Stand-in for the AdColony SDK's zone; not the SDK. The app only receives it.
package com.adcolony.sdk;

public class AdColonyZone {
}
