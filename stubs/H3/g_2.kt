// Stand-in for the database's async queue: the executor its continuations run on.
package H3

import java.util.concurrent.Executor

class g_2(@JvmField val a: Executor)
