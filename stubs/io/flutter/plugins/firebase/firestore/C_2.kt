// Stand-in for the plugin's get-options: source and server-timestamp behaviour, as sent from Dart.
package io.flutter.plugins.firebase.firestore

class C_2(@JvmField val a: String?, @JvmField val b: String?)
