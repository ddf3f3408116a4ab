// Stand-in for OpenVPN for Android (ics-openvpn) de.blinkt.openvpn.core.ConfigParser: reads an
// OpenVPN config text (options, quoted arguments, inline <tag> blocks) and builds a VpnProfile whose
// connections come from its `remote` lines.
package de.blinkt.openvpn.core

import de.blinkt.openvpn.VpnProfile
import java.io.BufferedReader
import java.io.IOException
import java.io.Reader

class ConfigParser {

    class ConfigParseError(message: String) : Exception(message)

    private val options = LinkedHashMap<String, MutableList<List<String>>>()

    @Throws(IOException::class, ConfigParseError::class)
    fun parseConfig(reader: Reader) {
        val br = BufferedReader(reader)
        var line = br.readLine()
        while (line != null) {
            val args = splitLine(line)
            if (args.isNotEmpty()) {
                val name = args[0]
                if (name.startsWith("<") && name.endsWith(">")) {
                    // Inline file: everything up to </tag> is the option's one argument.
                    val tag = name.substring(1, name.length - 1)
                    val body = StringBuilder()
                    while (true) {
                        val inner = br.readLine() ?: throw ConfigParseError("No closing tag found for <$tag>")
                        if (inner.trim() == "</$tag>") break
                        body.append(inner).append('\n')
                    }
                    options.getOrPut(tag) { ArrayList() }.add(listOf(tag, body.toString()))
                } else {
                    options.getOrPut(name.removePrefix("--")) { ArrayList() }.add(args)
                }
            }
            line = br.readLine()
        }
    }

    private fun splitLine(line: String): List<String> {
        val args = ArrayList<String>()
        val current = StringBuilder()
        var quote: Char? = null
        var inArg = false
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                quote != null && c == quote -> quote = null
                quote != null -> current.append(c)
                c == '"' || c == '\'' -> { quote = c; inArg = true }
                c == '\\' && i + 1 < line.length -> { current.append(line[++i]); inArg = true }
                c == '#' || c == ';' -> if (!inArg) break else current.append(c)
                c.isWhitespace() -> if (inArg) { args.add(current.toString()); current.setLength(0); inArg = false }
                else -> { current.append(c); inArg = true }
            }
            i++
        }
        if (inArg) args.add(current.toString())
        return args
    }

    @Throws(ConfigParseError::class, IOException::class)
    fun convertProfile(): VpnProfile {
        val profile = VpnProfile("imported")
        profile.mConnections = (options["remote"] ?: emptyList<List<String>>()).map { args ->
            if (args.size < 2) throw ConfigParseError("remote needs a server name")
            // Only the server name is taken from each remote line, and port and protocol are
            // ignored. No other option (ca, cert, auth-user-pass and the rest) reaches the
            // profile, whereas ics-openvpn's convertProfile sets these on the Connection and
            // VpnProfile.
            Connection().apply { mServerName = args[1] }
        }.toTypedArray()
        return profile
    }
}
