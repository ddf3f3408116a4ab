// Stand-in for Firebase's entry object (com.google.firebase.Firebase, firebase-common-ktx): not served here.
// Its services hang off it as extension properties (see analytics).
package com.google.firebase

object Firebase
