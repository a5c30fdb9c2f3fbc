// Lays target/main-sources: src/main/java less the files named in the pom's <excluded.sources>
// (paths below src/main/java/io/galdator/crossxsdk/), as links, so that kotlinc and javac
// compile only the files in the build.
import java.nio.file.Files

def src = new File(project.basedir, 'src/main/java')
def out = new File(project.build.directory, 'main-sources')
def prefix = 'io/galdator/crossxsdk/'
def excluded = (project.properties['excluded.sources'] ?: '').split(/\s+/).findAll { it }.collect { prefix + it } as Set
def unknown = excluded.findAll { !new File(src, it).exists() }
if (unknown) throw new IllegalStateException("sources: excluded files not found: " + unknown.join(', '))
out.deleteDir()
// classes of files since left out or deleted must not linger on the class path
new File(project.build.outputDirectory).deleteDir()
int n = 0
src.eachFileRecurse { File f ->
    if (f.isDirectory()) return
    String rel = src.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/' as char)
    if (rel in excluded) return
    File link = new File(out, rel); link.parentFile.mkdirs()
    Files.createSymbolicLink(link.toPath(), f.toPath().toAbsolutePath())
    n++
}
log.info("sources: ${n} files in the build, ${excluded.size()} left out (excluded.sources in pom.xml)")
