// Stand-in for the transport event store type.
package R1

interface c_2
