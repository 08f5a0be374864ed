/*
 * The notice list is shown by the offerwall fragment under this name.
 */
package notices

typealias NoticeListFragment = app.offerwall.OfferwallFragment
