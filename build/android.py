#!/usr/bin/env python3
"""Stages the React Native libraries' Android sources, unpacks the AARs that Maven copied to target/aars, makes the R classes and resources.ap_ with
Debian's aapt, and writes Robolectric's test_config.properties.

Each AAR's classes.jar (and any jar under its libs/) is unpacked into target/classes, where both
compilers and Surefire see it. Its res/ is copied with the three fix-ups that aapt 1 needs.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src', 'main', 'res')
APP_PACKAGE = 'ixdanor.app.com.ixdanor'
# Packages of the app's own sources that read R classes of their own.
SOURCE_PACKAGES = ['com.payu.ui', 'com.payu.commonui']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# The Android source of the React Native libraries from node_modules that the app is built with,
# and the files of it that are left out (CleverTapPackage reads a BuildConfig that Gradle writes).
RN_LIBRARIES = {'clevertap-react-native': {'CleverTapPackage.kt'}}


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    return re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)


def copy_res(src, dst):
    for path in glob.glob(os.path.join(src, '**', '*'), recursive=True):
        if os.path.isdir(path):
            continue
        out = os.path.join(dst, os.path.relpath(path, src))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        folder = os.path.basename(os.path.dirname(path))
        if path.endswith('.xml') and (folder.startswith('values') or folder.startswith('layout')):
            with open(path, encoding='utf-8') as f:
                text = f.read()
            text = fix_values(text) if folder.startswith('values') else text.replace('"@id/', '"@+id/')
            with open(out, 'w', encoding='utf-8') as f:
                f.write(text)
        else:
            shutil.copyfile(path, out)


def unpack_jar(data, classes):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            # Kotlin finds a jar's top-level functions through its META-INF/*.kotlin_module.
            if name.endswith('.class') or name.endswith('.kotlin_module'):
                jar.extract(name, classes)


def stage_rn_libraries():
    staged = os.path.join(TARGET, 'generated-sources', 'rn-libraries')
    shutil.rmtree(staged, ignore_errors=True)
    for library, skipped in RN_LIBRARIES.items():
        source = os.path.join(ROOT, 'node_modules', library, 'android', 'src', 'main', 'java')
        shutil.copytree(source, staged, dirs_exist_ok=True,
                        ignore=lambda folder, names: [n for n in names if n in skipped])


def main():
    stage_rn_libraries()
    classes = os.path.join(TARGET, 'classes')
    unpacked = os.path.join(TARGET, 'aar-res')
    shutil.rmtree(unpacked, ignore_errors=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with z.open(entry) as data:
                        unpack_jar(data, classes)
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            res = [e for e in z.namelist() if e.startswith('res/') and not e.endswith('/')]
            if res:
                raw = os.path.join(TARGET, 'aar-raw', name)
                shutil.rmtree(raw, ignore_errors=True)
                z.extractall(raw, res)
                copy_res(os.path.join(raw, 'res'), os.path.join(unpacked, name))
                res_dirs.append(os.path.join(unpacked, name))
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = sorted(set(packages + SOURCE_PACKAGES) - {APP_PACKAGE})
    command = ['aapt', 'package', '-f', '-m', '-M', MANIFEST, '-S', APP_RES]
    for res in res_dirs:
        command += ['-S', res]
    command += ['--auto-add-overlay', '--extra-packages', ':'.join(extra), '-I', FRAMEWORK,
                '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (os.path.join(TARGET, 'resources.ap_'), MANIFEST, APP_PACKAGE))


if __name__ == '__main__':
    main()
