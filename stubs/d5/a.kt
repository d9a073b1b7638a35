// Stand-in for the app-wide entry object of the remote config service (not served here): the value
// that h5.a.a takes.
package d5

object a {
    val a = this
}
