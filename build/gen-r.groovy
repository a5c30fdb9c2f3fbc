// Generates R.java for the project package and every AAR package with Debian's aapt (v1),
// and the compiled resource table target/r/resources.ap_ that matches those ids.
// AAR res/ folders are written for aapt2; a copy under target/r/res/ is adjusted for aapt1:
// <id name=x/> -> <item type="id" name=x/>, <macro> inlined, duplicate attrs in a
// declare-styleable dropped, android:lStar and folders for API 30 and later dropped.
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

def base = project.basedir
def target = new File(project.build.directory)
def rDir = new File(target, 'r'); rDir.mkdirs()
def genDir = new File(target, 'generated-sources/r')
String mainPkg = project.properties['android.package']
File aapt = new File(project.properties['aapt.path'] ?: '/usr/bin/aapt')
// -I: Debian's framework-res.apk (API 29). It lacks android:lStar (API 31), which some AAR
// colour state lists use: the copies below drop that attribute.
File androidJar = new File(project.properties['aapt.android.jar'] ?: '/usr/share/android-framework-res/framework-res.apk')
if (!aapt.exists() || !androidJar.exists()) throw new IllegalStateException("gen-r: needs $aapt and $androidJar (apt-get install aapt android-framework-res)")

def aars = new File(target, 'aar/aars.tsv').readLines().findAll { it }.collect { it.split('\t') }
def dbf = DocumentBuilderFactory.newInstance()
def tf = TransformerFactory.newInstance()
def write = { doc, File f ->
    def t = tf.newTransformer(); t.setOutputProperty(OutputKeys.ENCODING, 'UTF-8')
    f.parentFile.mkdirs(); f.withOutputStream { t.transform(new DOMSource(doc), new StreamResult(it)) }
}
def children = { node -> (0..<node.childNodes.length).collect { node.childNodes.item(it) }.findAll { it.nodeType == 1 } }

// 1. copy res dirs, collect macros
def resDirs = []
def macros = [:]
def srcRes = new File(base, 'src/main/res')
if (srcRes.isDirectory()) resDirs << srcRes
aars.eachWithIndex { row, i ->
    File res = new File(row[3], 'res')
    if (!res.isDirectory()) return
    File out = new File(rDir, "res/${i}-${row[0].replace(':', '_')}")
    out.deleteDir()
    res.eachFileRecurse { File f ->
        if (f.isDirectory()) return
        def api = f.parentFile.name =~ /-v(\d+)$/
        if (api && (api[0][1] as int) > 29) return  // framework-res.apk is API 29: later variants stay out
        File o = new File(out, res.toPath().relativize(f.toPath()).toString()); o.parentFile.mkdirs()
        if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml')) {
            def doc = dbf.newDocumentBuilder().parse(f)
            def root = doc.documentElement
            children(root).each { el ->
                if (el.tagName == 'id') {
                    def item = doc.createElement('item'); item.setAttribute('type', 'id'); item.setAttribute('name', el.getAttribute('name'))
                    root.replaceChild(item, el)
                } else if (el.tagName == 'dimen' && el.textContent.trim().endsWith('%')) {
                    def item = doc.createElement('item'); item.setAttribute('type', 'dimen'); item.setAttribute('name', el.getAttribute('name'))
                    item.textContent = el.textContent; root.replaceChild(item, el)
                } else if (el.tagName == 'macro') {
                    macros[el.getAttribute('name')] = el.textContent.trim(); root.removeChild(el)
                } else if (el.tagName in ['overlayable', 'staging-public-group', 'staging-public-group-final']) {
                    root.removeChild(el)
                } else if (el.tagName == 'declare-styleable') {
                    def seen = [] as Set
                    children(el).each { a ->
                        if (!seen.add(a.getAttribute('name')) || a.getAttribute('name') == 'android:lStar') el.removeChild(a)
                        else if (a.getAttribute('name').startsWith('android:')) a.removeAttribute('format')  // framework attrs keep their format
                    }
                }
            }
            write(doc, o)
        } else if (f.name.endsWith('.xml')) {
            // aapt1 does not see ids declared further down a file: declare on every use
            o.text = f.getText('UTF-8').replace('"@id/', '"@+id/').replaceAll(/\s+android:lStar="[^"]*"/, '')
        } else {
            o.bytes = f.bytes
        }
    }
    resDirs << out
}
// 2. inline @macro/ references
if (macros) rDir.eachFileRecurse { File f ->
    if (f.isFile() && f.name.endsWith('.xml') && f.path.contains('/res/')) {
        String t = f.text
        if (t.contains('@macro/')) {
            int guard = 0
            while (t.contains('@macro/') && guard++ < 5) t = t.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros[n] ?: all }
            f.text = t
        }
    }
}
// 3. aapt
def manifest = new File(base, 'src/main/AndroidManifest.xml')
if (!manifest.exists()) {
    manifest = new File(rDir, 'AndroidManifest.xml')
    manifest.text = """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$mainPkg"/>\n"""
}
def pkgs = aars.collect { it[2] }.findAll { it && it != mainPkg }.unique().sort()
genDir.deleteDir(); genDir.mkdirs()
def cmd = [aapt.path, 'package', '-f', '-m', '--non-constant-id', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', androidJar.path, '-J', genDir.path, '-F', new File(rDir, 'resources.ap_').path,
           '--output-text-symbols', rDir.path]
// (aapt's --extra-packages would write the whole merged R, ~2 MB, once per package: 200 MB of
// source for 90 AARs; instead each AAR gets the subset its R.txt names, with the merged ids)
resDirs.each { cmd += ['-S', it.path] }
new File(rDir, 'aapt-command.txt').text = cmd.join(' ')
def proc = cmd.execute()
def outBuf = new StringBuffer(); proc.consumeProcessOutput(outBuf, outBuf)
int rc = proc.waitFor()
new File(rDir, 'aapt.log').text = outBuf.toString()
if (rc != 0) {
    log.error(outBuf.readLines().findAll { it.trim() }.take(40).join('\n'))
    throw new IllegalStateException("gen-r: aapt failed ($rc), see ${new File(rDir, 'aapt.log')}")
}
// 4. R.java for each AAR package: the symbols of its R.txt with the ids aapt gave them
def table = [:]   // "type name" -> [javaType, value]
new File(rDir, 'R.txt').eachLine { line ->
    def m = line =~ /^(int\[\]|int) (\w+) (\w+) (.*)$/
    if (m) table["${m[0][2]} ${m[0][3]}".toString()] = [m[0][1], m[0][4]]
}
int written = 0
aars.groupBy { it[2] }.each { String pkg, rows ->
    if (!pkg || pkg == mainPkg) return
    def names = new LinkedHashSet()
    rows.each { row ->
        File rtxt = new File(row[3], 'R.txt')
        if (rtxt.exists()) rtxt.eachLine { line -> def p = line.split(' '); if (p.length >= 3) names << "${p[1]} ${p[2]}".toString() }
        else if (new File(row[3], 'res').isDirectory()) names.addAll(table.keySet())
    }
    if (!names) return
    def byType = new TreeMap()
    // a dropped android:lStar index reads the styleable's app lStar in its place
    names.each { n -> if (!table[n] && n.endsWith('_android_lStar')) table[n] = table[n.replace('_android_lStar', '_lStar')] }
    names.each { n -> if (table[n]) byType.computeIfAbsent(n.split(' ')[0]) { [] } << [n.split(' ')[1]] + table[n] }
    def sb = new StringBuilder("/* generated by build/gen-r.groovy */\npackage ${pkg};\n\npublic final class R {\n    private R() {}\n")
    byType.each { type, fields ->
        sb << "    public static final class ${type} {\n        private ${type}() {}\n"
        fields.each { f -> sb << "        public static ${f[1]} ${f[0]} = ${f[2]};\n" }
        sb << "    }\n"
    }
    sb << "}\n"
    File out = new File(genDir, pkg.replace('.', '/') + '/R.java'); out.parentFile.mkdirs(); out.text = sb.toString()
    written++
}
project.addCompileSourceRoot(genDir.path)
// 5. Robolectric (binary resources mode) reads com/android/tools/test_config.properties from the
// test class path: point it at the compiled table whose ids the R classes carry
File testRes = new File(target, 'generated-test-resources/r')
File cfg = new File(testRes, 'com/android/tools/test_config.properties'); cfg.parentFile.mkdirs()
def props = new Properties()
props['android_resource_apk'] = new File(rDir, 'resources.ap_').absolutePath
props['android_merged_manifest'] = manifest.absolutePath
props['android_custom_package'] = mainPkg
cfg.withWriter { props.store(it, 'generated by build/gen-r.groovy') }
def res = new org.apache.maven.model.Resource(); res.directory = testRes.path
project.addTestResource(res)
log.info("gen-r: R.java for ${mainPkg} and ${written} AAR packages from ${resDirs.size()} res dirs, ${macros.size()} macros inlined")
