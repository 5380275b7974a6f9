// Stand-in for the callback run once the engine loader is initialized.
package a5

fun interface B_2 : Runnable
