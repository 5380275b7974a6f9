// Stand-in for the request message that cases 2 and 3 hand to the wrapped host API.
package A

class H_2
