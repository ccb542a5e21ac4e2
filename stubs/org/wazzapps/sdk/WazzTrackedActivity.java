// Stand-in for the Wazz SDK's tracked-activity type; not the SDK.
package org.wazzapps.sdk;

public interface WazzTrackedActivity {

    String getActivityName();
}
