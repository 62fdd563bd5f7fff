package unnamed

import java.io.File

val File.nameWithoutExtension: String
    get() {
        val fullName = name
        // Without a dot the whole name is returned. Only the last extension is dropped: "a.tar.gz"
        // gives "a.tar", ".bashrc" gives "".
        return fullName.substringBeforeLast(".")
    }
