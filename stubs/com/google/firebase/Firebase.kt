// Stand-in for the Firebase entry object (not served here): the receiver of remoteConfig.
package com.google.firebase

object Firebase
