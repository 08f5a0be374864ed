// Android build step for a plain-JVM Maven build (no Android SDK). gmavenplus runs it in generate-sources.
//
//  1. Every AAR in the resolved dependency graph (any depth, any scope) is unpacked under target/android/aars;
//     its classes.jar and libs/*.jar join the project's resolved artifacts with the AAR's scope, so that
//     kotlinc, javac and surefire see them (Maven itself puts no AAR on a class path).
//  2. The app's res/ and the AARs' res/ are copied to target/android/res with the few rewrites that the
//     Android 10 tools need for resources written by newer aapt2 / for newer framework levels; then Debian's
//     aapt2 (default) or aapt v1 links them against the API 29 framework-res.apk into the resources apk,
//     the app's R.java and R.txt.
//  3. An R class is written for every library package that has an R.txt, with the ids of that apk.
//  4. com/android/tools/test_config.properties (test resources) tells Robolectric where manifest and apk are.
//
// Bindings from gmavenplus: project, session, log. Settings: the android.* properties of the POM.

import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.regex.Matcher
import java.util.regex.Pattern
import java.util.zip.ZipFile
import org.apache.maven.artifact.Artifact
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.VersionRange
import org.apache.maven.model.Resource
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

final String REWRITE_VERSION = '2'        // bump when the rewrites change: cached library resources are redone

// settings: -Dandroid.x=... on the command line wins over <android.x> in the POM's properties
final Properties props = new Properties()
props.putAll(project.properties)
props.putAll(session.userProperties)
final File basedir = project.basedir
final File buildDir = new File(project.build.directory)
final File work = new File(buildDir, 'android')
final File aarRoot = new File(work, 'aars')
final File resRoot = new File(work, 'res')
final File flatRoot = new File(work, 'flat')
final File rSrc = new File(props.getProperty('android.rSrc', "${buildDir}/generated-sources/android-r"))
final File manifest = new File(props.getProperty('android.manifest', "${basedir}/src/main/AndroidManifest.xml"))
final File appRes = new File(props.getProperty('android.resDir', "${basedir}/src/main/res"))
final File appAssets = new File(props.getProperty('android.assetsDir', "${basedir}/src/main/assets"))
final String tool = props.getProperty('android.aaptTool', 'aapt2')          // aapt2 | aapt
if (!(tool in ['aapt2', 'aapt'])) throw new IllegalArgumentException("android.aaptTool must be aapt2 or aapt, not ${tool}")
final String aapt1Bin = props.getProperty('android.aapt', 'aapt')       // also reads framework-res.apk
final String aaptBin = tool == 'aapt2' ? props.getProperty('android.aapt2', 'aapt2') : aapt1Bin
final File frameworkRes = new File(props.getProperty('android.frameworkRes', '/usr/share/android-framework-res/framework-res.apk'))
final int frameworkApi = props.getProperty('android.frameworkApi', '29') as int
final boolean nonFinalIds = Boolean.parseBoolean(props.getProperty('android.nonFinalIds', 'true'))
final String minSdk = props.getProperty('android.minSdk', '')
final String targetSdk = props.getProperty('android.targetSdk', '')
// more library resource files to leave out: globs on "<artifactId>/res/<dir>/<file>", e.g. "material/res/values-v31/*"
final List<String> extraResExcludes = props.getProperty('android.resExcludes', '').split(/[,\s]+/).findAll { it }

work.mkdirs()

// compile source roots: the filtered copy of src/main/java (maven-resources-plugin, excludes) instead of
// src/main/java; kotlinc and javac both compile the project's roots. The R classes (android.rSrc) are no root:
// the POM compiles them first, in an execution of their own, so kotlinc reads them as classes, not 3 MB of Java.
final String filteredSrc = props.getProperty('android.filteredSrc', '')
if (filteredSrc) {
    project.compileSourceRoots.remove(project.build.sourceDirectory)
    if (!project.compileSourceRoots.contains(filteredSrc)) project.addCompileSourceRoot(filteredSrc)
}
// stand-ins for what no registry serves (stubs/): a second source root
for (String extra : props.getProperty('android.extraSrc', '').split(/[,\s]+/).findAll { it }) {
    if (new File(extra).isDirectory() && !project.compileSourceRoots.contains(extra)) project.addCompileSourceRoot(extra)
}

def run = { List<String> cmd ->
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    String out = proc.inputStream.getText('UTF-8')
    [proc.waitFor(), out]
}
def check = { List<String> cmd ->
    def (int rc, String out) = run(cmd)
    if (rc != 0) throw new IllegalStateException("${cmd[0]} failed (exit ${rc}):\n${out}\ncommand: ${cmd.join(' ')}")
    if (out.trim()) log.debug(out)
    out
}

// ------------------------------------------------------------------------------------------ 1. AARs
final List<Artifact> aars = project.artifacts.findAll { it.type == 'aar' } as List<Artifact>
final handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
handler.language = 'java'
final Set<Artifact> injected = new LinkedHashSet<>()

class Aar {
    Artifact artifact
    File dir
    String stamp
    String pkg
    File res
    File rTxt
    File assets
}
final List<Aar> unpacked = []

for (Artifact a : aars) {
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}")
    File stampFile = new File(dir, '.unpacked')
    String stamp = "${a.file.absolutePath} ${a.file.length()} ${a.file.lastModified()}"
    if (!stampFile.isFile() || stampFile.text != stamp) {
        dir.deleteDir()
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.isDirectory()) return
                File out = new File(dir, e.name)
                if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw new IllegalStateException("bad entry ${e.name} in ${a.file}")
                out.parentFile.mkdirs()
                zip.getInputStream(e).withCloseable { Files.copy(it, out.toPath(), StandardCopyOption.REPLACE_EXISTING) }
            }
        }
        stampFile.text = stamp
    }
    List<File> jars = []
    File classes = new File(dir, 'classes.jar')
    if (classes.isFile()) jars << classes
    File libs = new File(dir, 'libs')
    if (libs.isDirectory()) jars.addAll((libs.listFiles().findAll { it.name.endsWith('.jar') } as List<File>).sort { it.name })
    jars.each { File jar ->
        String classifier = jar.name == 'classes.jar' ? 'aar-classes' : "aar-libs-${jar.name - '.jar'}"
        def da = new DefaultArtifact(a.groupId, a.artifactId, VersionRange.createFromVersion(a.version), a.scope, 'jar', classifier, handler)
        da.file = jar
        da.resolved = true
        da.optional = a.optional
        da.dependencyTrail = a.dependencyTrail
        injected << da
    }
    File am = new File(dir, 'AndroidManifest.xml')
    String pkg = am.isFile() ? (am.getText('UTF-8') =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null } : null
    unpacked << new Aar(artifact: a, dir: dir, stamp: stamp, pkg: pkg,
            res: new File(dir, 'res'), rTxt: new File(dir, 'R.txt'), assets: new File(dir, 'assets'))
}
// Maven resolved every scope this build needs before its first mojo ran and does not resolve again unless the
// dependencies change; adding the jars to that resolved set puts them into project.compileClasspathElements
// and testClasspathElements (kotlinc, javac, surefire), with the AAR's own scope.
Set<Artifact> withJars = new LinkedHashSet<>(project.artifacts)
withJars.addAll(injected)
project.resolvedArtifacts = withJars
log.info("android: ${aars.size()} AARs; ${injected.size()} jars from them put on the class path")

// ------------------------------------------------------------------------------------------ 2. resources
// what the framework-res.apk we link against defines
final String fwDump = check([aapt1Bin, 'dump', 'resources', frameworkRes.path])
final Set<String> fwAttrs = new HashSet<>()
(fwDump =~ /spec resource 0x[0-9a-f]+ android:attr\/([A-Za-z0-9_.]+):/).each { m -> fwAttrs << m[1] }
if (fwAttrs.size() < 1000) throw new IllegalStateException("read only ${fwAttrs.size()} attrs from ${frameworkRes}")

final Pattern versionQualifier = ~/-v(\d+)(?:-|$)/
def dirApi = { String dirName -> Matcher m = versionQualifier.matcher(dirName); m.find() ? (m.group(1) as int) : 0 }
def globToRegex = { String g -> '^' + g.replace('.', '\\.').replace('**', '\u0000').replace('*', '[^/]*').replace('\u0000', '.*') + '$' }
final List<Pattern> excludePatterns = extraResExcludes.collect { Pattern.compile(globToRegex(it)) }

class ResInput {
    String name        // "app" or groupId/artifactId
    File res
    String stamp       // null: always redo
}
final List<ResInput> resInputs = [new ResInput(name: 'app', res: appRes, stamp: null)] +
        unpacked.findAll { it.res.isDirectory() }.collect { new ResInput(name: "${it.artifact.groupId}/${it.artifact.artifactId}", res: it.res, stamp: it.stamp) }

// <macro> (aapt2 of Android 12+): definitions from every input, expanded where used
final Map<String, String> macros = [:]
resInputs.each { ResInput input ->
    input.res.eachDir { d ->
        if (!d.name.startsWith('values')) return
        d.eachFileMatch(~/.*\.xml/) { f -> (f.getText('UTF-8') =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { macros[it[1]] = it[2].trim() } }
    }
}
def expandMacros
expandMacros = { String s, int depth -> depth > 20 ? s : s.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { m0, n -> macros.containsKey(n) ? expandMacros(macros[n], depth + 1) : m0 } }

final List<String> dropped = []
def fixStyleable = { String open, String body, String close, String where ->
    Set<String> seen = new HashSet<>()
    String fixed = body.replaceAll(/(?s)<attr\b[^>]*?\/>|<attr\b[^>]*?>.*?<\/attr>/) { String attr ->
        String name = (attr =~ /name="([^"]+)"/).with { it.find() ? it.group(1) : null }
        if (name == null) return attr
        if (!seen.add(name)) return ''                                         // duplicates: aapt v1 refuses
        if (name.startsWith('android:')) {
            if (!fwAttrs.contains(name.substring(8))) { dropped << "${where}: styleable attr ${name}".toString(); return '' }
            return attr.replaceAll(/\s+format="[^"]*"/, '')                    // aapt v1: no format on framework attrs
        }
        attr
    }
    open + fixed + close
}
def rewrite = { String text, boolean isValues, String where ->
    String t = text
    if (t.contains('@macro/') || t.contains('<macro')) {
        t = t.replaceAll(/(?s)\s*<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
        t = expandMacros(t, 0)
    }
    if (isValues) {
        t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')           // aapt v1
        t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
        t = t.replaceAll(/<dimen\s+name="([^"]+)"\s*>([^<]*%)<\/dimen>/, '<item name="$1" type="dimen">$2</item>')
        t = t.replaceAll(/(?s)(<declare-styleable\b[^>]*>)(.*?)(<\/declare-styleable>)/) { m0, o, b, c -> fixStyleable(o, b, c, where) }
        t = t.replaceAll(/(?s)\s*<item\s+name="android:([A-Za-z0-9_]+)"[^>]*?(?:\/>|>.*?<\/item>)/) { String m0, String n ->
            if (fwAttrs.contains(n)) return m0
            dropped << "${where}: style item android:${n}".toString(); ''
        }
    } else {
        t = t.replaceAll(/="@id\//, '="@+id/')                                    // aapt v1: forward references
        t = t.replaceAll(/\s+android:([A-Za-z0-9_]+)="[^"]*"/) { String m0, String n ->
            if (fwAttrs.contains(n)) return m0
            dropped << "${where}: attribute android:${n}".toString(); ''
        }
    }
    t
}

// one rewritten res dir per input (target/android/res/NNN-name); AARs only when they changed
final List<File> resDirs = []
final List<String> notes = []          // what was left out, kept beside each cached dir
resInputs.eachWithIndex { ResInput input, int idx ->
    File outDir = new File(resRoot, String.format('%03d-%s', idx, input.name.replace('/', '_')))
    File stampFile = new File(resRoot, outDir.name + '.stamp')
    File notesFile = new File(resRoot, outDir.name + '.notes')
    String stamp = input.stamp == null ? null : "${input.stamp} ${REWRITE_VERSION} ${frameworkApi} ${extraResExcludes}"
    resDirs << outDir
    if (stamp != null && stampFile.isFile() && stampFile.text == stamp && outDir.isDirectory()) {
        if (notesFile.isFile()) notes.addAll(notesFile.readLines('UTF-8').findAll { it })
        return
    }
    dropped.clear()
    outDir.deleteDir()
    outDir.mkdirs()
    String shortName = input.name.tokenize('/').last()
    List<String> publicIds = []
    Set<String> declaredIds = new HashSet<>()
    input.res.eachDir { File d ->
        String rel = "${shortName}/res/${d.name}"
        if (dirApi(d.name) > frameworkApi) { dropped << "dir ${rel} (${d.list().length} files): above API ${frameworkApi}".toString(); return }
        d.eachFile { File f ->
            String relFile = "${rel}/${f.name}"
            if (excludePatterns.any { it.matcher(relFile).matches() }) { dropped << "excluded ${relFile}".toString(); return }
            File o = new File(outDir, "${d.name}/${f.name}")
            o.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) {
                String text = rewrite(f.getText('UTF-8'), d.name.startsWith('values'), relFile)
                if (d.name.startsWith('values')) {
                    (text =~ /<public\s+[^>]*type="id"[^>]*name="([^"]+)"|<public\s+[^>]*name="([^"]+)"[^>]*type="id"/).each { publicIds << (it[1] ?: it[2]) }
                    (text =~ /<item\s+[^>]*type="id"[^>]*name="([^"]+)"|<item\s+[^>]*name="([^"]+)"[^>]*type="id"/).each { declaredIds << (it[1] ?: it[2]) }
                }
                o.setText(text, 'UTF-8')
            } else {
                Files.copy(f.toPath(), o.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
        }
    }
    List<String> undeclared = publicIds.unique().findAll { !declaredIds.contains(it) }
    if (tool == 'aapt' && undeclared) {
        // aapt v1 wants each public id declared in values, not only by @+id in a layout
        File ids = new File(outDir, 'values/zz_public_ids.xml')
        ids.parentFile.mkdirs()
        ids.setText('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
                undeclared.collect { "    <item type=\"id\" name=\"${it}\"/>\n" }.join('') + '</resources>\n', 'UTF-8')
    }
    notes.addAll(dropped)
    notesFile.setText(dropped.join('\n'), 'UTF-8')
    if (stamp != null) stampFile.text = stamp
}
if (notes) log.info("android: left out for the API ${frameworkApi} framework (${notes.size()}): ${notes.take(12).join('; ')}${notes.size() > 12 ? ' ...' : ''}")

// merged assets: AARs first, the app's own win
File assetsOut = new File(work, 'assets')
assetsOut.deleteDir()
assetsOut.mkdirs()
(unpacked.collect { it.assets }.reverse() + [appAssets]).findAll { it.isDirectory() }.each { File src ->
    src.eachFileRecurse { File f ->
        if (!f.isFile()) return
        File o = new File(assetsOut, src.toPath().relativize(f.toPath()).toString())
        o.parentFile.mkdirs()
        Files.copy(f.toPath(), o.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
}

// the manifest Robolectric reads and aapt packages: the app's, with package (android.namespace when the
// manifest has none), uses-sdk (android.minSdk / android.targetSdk when it has none) and ${applicationId} filled
// in; with android.mergeManifests=true also the <application> components and (uses-)permissions of the AARs'
// manifests, as AGP's merger would add them (Robolectric 4.18 registers them with its PackageManager; it does not
// start manifest ContentProviders such as androidx.startup's InitializationProvider by itself)
final String ANDROID_NS = 'http://schemas.android.com/apk/res/android'
final String TOOLS_NS = 'http://schemas.android.com/tools'
def dbf = DocumentBuilderFactory.newInstance()
dbf.namespaceAware = true
def parseXml = { File f -> dbf.newDocumentBuilder().parse(f) }
def childElements = { Node n, String tag -> (0..<n.childNodes.length).collect { n.childNodes.item(it) }.findAll { it instanceof Element && (tag == null || it.tagName == tag) } as List<Element> }
Document mdoc = parseXml(manifest)
Element mroot = mdoc.documentElement
String appPkg = mroot.getAttribute('package') ?: props.getProperty('android.namespace', '')
if (!appPkg) throw new IllegalStateException("no package attribute in ${manifest} and no android.namespace property")
mroot.setAttribute('package', appPkg)
if (childElements(mroot, 'uses-sdk').isEmpty() && (minSdk || targetSdk)) {
    Element usesSdk = mdoc.createElement('uses-sdk')
    if (minSdk) usesSdk.setAttributeNS(ANDROID_NS, 'android:minSdkVersion', minSdk)
    if (targetSdk) usesSdk.setAttributeNS(ANDROID_NS, 'android:targetSdkVersion', targetSdk)
    mroot.insertBefore(usesSdk, mroot.firstChild)
}
if (Boolean.parseBoolean(props.getProperty('android.mergeManifests', 'false'))) {
    Element mapp = childElements(mroot, 'application')[0]
    if (mapp == null) { mapp = mdoc.createElement('application'); mroot.appendChild(mapp) }
    def qualify = { String name, String pkg -> name?.startsWith('.') ? pkg + name : (name && !name.contains('.') ? "${pkg}.${name}" : name) }
    def key = { Element e, String pkg -> e.tagName + ' ' + qualify(e.getAttributeNS(ANDROID_NS, 'name'), pkg) }
    Map<String, Element> have = [:]
    childElements(mapp, null).each { have[key(it, appPkg)] = it }
    Set<String> perms = childElements(mroot, 'uses-permission').collect { it.getAttributeNS(ANDROID_NS, 'name') } as Set
    int added = 0
    unpacked.each { Aar aar ->
        File lm = new File(aar.dir, 'AndroidManifest.xml')
        if (!lm.isFile()) return
        Element lroot = parseXml(lm).documentElement
        String lpkg = lroot.getAttribute('package') ?: aar.pkg
        childElements(lroot, 'permission').each { Element p ->
            if (!childElements(mroot, 'permission').any { it.getAttributeNS(ANDROID_NS, 'name') == p.getAttributeNS(ANDROID_NS, 'name') }) {
                mroot.insertBefore(mdoc.importNode(p, true), mapp); added++
            }
        }
        childElements(lroot, 'uses-permission').each { Element p ->
            if (perms.add(p.getAttributeNS(ANDROID_NS, 'name'))) { mroot.insertBefore(mdoc.importNode(p, true), mapp); added++ }
        }
        Element lapp = childElements(lroot, 'application')[0]
        if (lapp == null) return
        childElements(lapp, null).each { Element c ->
            String k = key(c, lpkg)
            Element mine = have[k]
            if (mine == null) {
                Element copy = (Element) mdoc.importNode(c, true)
                if (copy.hasAttributeNS(ANDROID_NS, 'name')) copy.setAttributeNS(ANDROID_NS, 'android:name', qualify(copy.getAttributeNS(ANDROID_NS, 'name'), lpkg))
                mapp.appendChild(copy)
                have[k] = copy
                added++
            } else if (mine.getAttributeNS(TOOLS_NS, 'node') != 'remove') {
                // same component in two manifests (androidx.startup's provider): join their <meta-data>
                Set<String> metas = childElements(mine, 'meta-data').collect { it.getAttributeNS(ANDROID_NS, 'name') } as Set
                childElements(c, 'meta-data').each { Element md -> if (metas.add(md.getAttributeNS(ANDROID_NS, 'name'))) mine.appendChild(mdoc.importNode(md, true)) }
            }
        }
    }
    // tools:node="remove" in the app's manifest drops that component
    childElements(mapp, null).findAll { it.getAttributeNS(TOOLS_NS, 'node') == 'remove' }.each { mapp.removeChild(it) }
    log.info("android: merged ${added} components and permissions from the AARs' manifests")
}
def sw = new StringWriter()
def tf = TransformerFactory.newInstance().newTransformer()
tf.setOutputProperty(OutputKeys.INDENT, 'no')
tf.transform(new DOMSource(mdoc), new StreamResult(sw))
File mergedManifest = new File(work, 'AndroidManifest.xml')
mergedManifest.setText(sw.toString().replace('${applicationId}', appPkg), 'UTF-8')

File apk = new File(work, 'resources.ap_')
File rTxt = new File(work, 'R.txt')
rSrc.deleteDir()
rSrc.mkdirs()
if (tool == 'aapt2') {
    // compile each rewritten res dir once (AARs: only when changed), link with overlay order: last one wins
    flatRoot.mkdirs()
    List<File> flats = resDirs.collect { File d ->
        File flat = new File(flatRoot, d.name + '.zip')
        File stampFile = new File(resRoot, d.name + '.stamp')
        if (!flat.isFile() || !stampFile.isFile() || flat.lastModified() < stampFile.lastModified() || d.name.endsWith('-app')) {
            check([aaptBin, 'compile', '--dir', d.path, '-o', flat.path])
        }
        flat
    }
    List<String> cmd = [aaptBin, 'link', '-o', apk.path, '-I', frameworkRes.path, '--manifest', mergedManifest.path,
                        '--auto-add-overlay', '--no-version-vectors', '--java', rSrc.path, '--output-text-symbols', rTxt.path]
    if (nonFinalIds) cmd << '--non-final-ids'
    if (minSdk) cmd << '--min-sdk-version' << minSdk
    if (targetSdk) cmd << '--target-sdk-version' << targetSdk
    if (assetsOut.list().length > 0) cmd << '-A' << assetsOut.path
    flats.reverse().each { cmd << '-R' << it.path }                   // libraries deepest first, the app last
    check(cmd)
} else {
    List<String> cmd = [aaptBin, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                        '-M', mergedManifest.path, '-I', frameworkRes.path,
                        '-J', rSrc.path, '--output-text-symbols', work.path, '-F', apk.path]
    if (nonFinalIds) cmd << '--non-constant-id'
    if (minSdk) cmd << '--min-sdk-version' << minSdk
    if (targetSdk) cmd << '--target-sdk-version' << targetSdk
    resDirs.each { cmd << '-S' << it.path }                             // first -S wins: the app, then libraries
    if (assetsOut.list().length > 0) cmd << '-A' << assetsOut.path
    check(cmd)
}

// ------------------------------------------------------------------------------------------ 3. library R classes
// R.txt lines: "int <type> <name> <value>", "int[] styleable <name> { a, b }", "int styleable <Styleable>_<attr> <index>"
def parseRTxt = { File f ->
    Map<String, Map<String, String>> ints = [:].withDefault { [:] }           // type -> name -> value
    Map<String, List<Integer>> arrays = [:]                                    // styleable -> ids
    Map<String, Map<String, Integer>> index = [:].withDefault { [:] }          // styleable -> attr -> index
    String current = null
    f.eachLine('UTF-8') { String line ->
        def parts = line.trim().split(/\s+/, 4)
        if (parts.length < 4) return
        if (parts[0] == 'int[]') {
            current = parts[2]
            String body = parts[3].replaceAll(/[{}\s]/, '')
            arrays[current] = body ? body.split(',').collect { Integer.decode(it) as Integer } : []
        } else if (parts[1] == 'styleable') {
            if (current != null && parts[2].startsWith(current + '_')) index[current][parts[2].substring(current.length() + 1)] = parts[3] as int
        } else {
            ints[parts[1]][parts[2]] = parts[3]
        }
    }
    [ints: ints, arrays: arrays, index: index]
}
def app = parseRTxt(rTxt)

Map<String, List<File>> byPkg = [:].withDefault { [] }
unpacked.findAll { it.pkg && it.pkg != appPkg && it.rTxt.isFile() && it.rTxt.length() > 0 }.each { byPkg[it.pkg] << it.rTxt }
final List<String> missing = []
byPkg.each { String pkg, List<File> libRTxts ->
    Map<String, Map<String, String>> ints = new TreeMap<>()
    Map<String, List<Integer>> libArrays = new TreeMap<>()
    Map<String, Map<String, Integer>> libIndex = [:]
    libRTxts.each { File f ->
        def lib = parseRTxt(f)
        lib.ints.each { type, names -> names.each { n, v -> ints.computeIfAbsent(type) { new TreeMap<>() }[n] = v } }
        lib.arrays.each { s, ids -> libArrays[s] = ids; libIndex[s] = lib.index[s] }
    }
    StringBuilder sb = new StringBuilder()
    sb << "/* Generated by src/build/android.groovy from the AAR's R.txt with the ids of target/android/resources.ap_. */\n"
    sb << "package ${pkg};\n\npublic final class R {\n    private R() {}\n"
    // fields are final: the AAR's bytecode reads them with getstatic either way, and constants keep <clinit>
    // of big R classes (material's) under the 64 KB method limit
    ints.each { String type, Map<String, String> names ->
        sb << "    public static final class ${type} {\n        private ${type}() {}\n"
        names.each { String n, String libValue ->
            String v = app.ints[type]?.get(n)
            if (v == null) { missing << "${type}/${n}".toString(); v = '0' }
            sb << "        public static final int ${n} = ${v};\n"
        }
        sb << "    }\n"
    }
    if (libArrays) {
        sb << "    public static final class styleable {\n        private styleable() {}\n"
        libArrays.each { String s, List<Integer> libIds ->
            Map<String, Integer> appIds = [:]
            List<Integer> appArr = app.arrays[s]
            if (appArr != null) app.index[s].each { k, i -> appIds[k] = appArr[i] }
            def entries = libIndex[s].collect { String attr, Integer i ->
                Integer id = appIds[attr]
                // a framework attr newer than the framework-res we linked against (android:lStar): its real id
                if (id == null && attr.startsWith('android_') && i < libIds.size() && libIds[i] != 0) id = libIds[i]
                if (id == null) id = Integer.decode(app.ints['attr']?.get(attr) ?: '0')
                if (id == 0) missing << "styleable/${s}_${attr}".toString()
                [attr: attr, id: id]
            }.sort { x, y -> Integer.compareUnsigned(x.id as int, y.id as int) }
            sb << "        public static final int[] ${s} = { ${entries.collect { String.format('0x%08x', it.id) }.join(', ')} };\n"
            entries.eachWithIndex { e, int i -> sb << "        public static final int ${s}_${e.attr} = ${i};\n" }
        }
        sb << "    }\n"
    }
    sb << "}\n"
    File out = new File(rSrc, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.setText(sb.toString(), 'UTF-8')
}
log.info("android: ${tool} linked ${resDirs.size()} res dirs; R for ${appPkg} and ${byPkg.size()} library packages" +
        (missing ? "; ${missing.unique().size()} symbols of library R.txt files have no resource here (left out above, or gone " +
                "from the newer library versions resolved), set to 0 (mvn -X lists them)" : ''))
if (missing) log.debug("android: symbols without a resource: ${missing.unique()}")

// ------------------------------------------------------------------------------------------ 4. Robolectric
File cfgDir = new File(work, 'test-config')
File cfg = new File(cfgDir, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.setText("# written by src/build/android.groovy; Robolectric 4.18 reads these three keys\n" +
        "android_merged_manifest=${mergedManifest.absolutePath}\n" +
        "android_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=${appPkg}\n", 'UTF-8')
if (!project.build.testResources.any { it.directory == cfgDir.path }) {
    project.addTestResource(new Resource(directory: cfgDir.path))
}
