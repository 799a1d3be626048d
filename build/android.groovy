// The Android build steps that Maven lacks, run by gmavenplus in generate-sources:
// 1. each AAR dependency is unpacked and its classes.jar goes on the class path in its place;
// 2. the synthetic-views compiler plugin, built for the shaded compiler, is relocated for the
//    unshaded one that kotlin-maven-plugin runs;
// 3. aapt makes R.java (the app's and each AAR's package) and the resource apk that Robolectric
//    finds through com/android/tools/test_config.properties.
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

def target = new File(project.build.directory)
def base = project.basedir

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().findAll { !it.directory }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.bytes = zf.getInputStream(e).bytes
        }
    }
}

def resDirs = [], packages = [] as LinkedHashSet
def assets = new File(target, 'assets')
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) unzip(a.file, dir)
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    a.artifactHandler = handler
    a.file = new File(dir, 'classes.jar')
    if (new File(dir, 'res').directory) resDirs << new File(dir, 'res')
    new File(dir, 'assets').with { if (it.directory) it.eachFileRecurse { f ->
        if (f.file) {
            def out = new File(assets, f.path.substring(dir.path.length() + 'assets/'.length() + 1))
            out.parentFile.mkdirs()
            out.bytes = f.bytes
        }
    } }
    packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
}

def kae = pluginArtifacts.find { it.artifactId == 'kotlin-android-extensions' }.file
def remapper = new Remapper() {
    String map(String name) {
        name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
    }
}
new ZipOutputStream(new FileOutputStream(new File(target, 'kotlin-android-extensions.jar'))).withCloseable { zos ->
    new ZipFile(kae).withCloseable { zf ->
        zf.entries().findAll { !it.directory }.each { e ->
            def bytes = zf.getInputStream(e).bytes
            if (e.name.endsWith('.class')) {
                def writer = new ClassWriter(0)
                new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0)
                bytes = writer.toByteArray()
            }
            zos.putNextEntry(new ZipEntry(e.name))
            zos.write(bytes)
            zos.closeEntry()
        }
    }
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
assets.mkdirs()
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def cmd = [project.properties['aapt'], 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-J', gen, '-F', apk,
           '-I', project.properties['framework.res'], '-S', new File(base, 'src/main/res')] +
        resDirs.collectMany { ['-S', it] } + ['-A', assets, '--extra-packages', packages.join(':')]
def process = cmd*.toString().execute()
process.waitForProcessOutput(System.out, System.err)
if (process.exitValue() != 0) throw new IllegalStateException("aapt failed: ${cmd.join(' ')}")
project.addCompileSourceRoot(gen.path)
project.addTestCompileSourceRoot(new File(base, 'stubs').path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=${apk}
android_merged_assets=${assets}
android_merged_manifest=${manifest}
android_custom_package=com.soltefen.barry
"""
