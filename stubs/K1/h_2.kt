// Stand-in for the transport backend type.
package K1

interface h_2
