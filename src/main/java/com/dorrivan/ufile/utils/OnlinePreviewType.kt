/*
 * Sorts file extensions into preview categories and answers whether a file can be previewed. Each
 * subclass of the sealed type carries a fixed list of extensions and a display name. The companion
 * builds three lists of instances, afresh on every call: an online set, an AI set with a single
 * entry, and a wider all-support set that adds images, audio and video. Every lookup lowercases
 * the extension, then either scans a list in order and returns the first category whose extensions
 * contain it, or reports whether any category does.
 */
package com.dorrivan.ufile.utils

import java.io.File

/**
 * Extensions are stored lowercase and without a leading dot, and are matched as exact strings, so
 * ".pdf" or "pdf " never matches; typeName is the human-readable label passed up by each subclass.
 */
sealed class OnlinePreviewType(val extensions: List<String>, val typeName: String) {

    data class OfficeDocument(val name: String = "Office Document") : OnlinePreviewType(
        listOf("doc", "docx", "xls", "xlsx", "xlsm", "ppt", "pptx", "csv", "tsv", "dotm", "xlt", "xltm", "dot", "dotx", "xlam", "xla"),
        name
    )

    data class WPSDocument(val name: String = "WPS Document") : OnlinePreviewType(
        listOf("wps", "dps", "et", "ett", "wpt"),
        name
    )

    data class OpenOfficeDocument(val name: String = "OpenOffice Document") : OnlinePreviewType(
        listOf("odt", "ods", "ots", "odp", "otp", "six", "ott", "fodt", "fods"),
        name
    )

    data class VisioFile(val name: String = "Visio File") : OnlinePreviewType(
        listOf("vsd", "vsdx"),
        name
    )

    data class WindowsImage(val name: String = "Windows Image") : OnlinePreviewType(
        listOf("wmf", "emf"),
        name
    )

    data class PhotoshopFile(val name: String = "Photoshop File") : OnlinePreviewType(
        listOf("psd"),
        name
    )

    data class DocumentFile(val name: String = "Document File") : OnlinePreviewType(
        listOf("pdf", "ofd", "rtf"),
        name
    )

    data class XMindFile(val name: String = "XMind File") : OnlinePreviewType(
        listOf("xmind"),
        name
    )

    data class BPMNFile(val name: String = "BPMN File") : OnlinePreviewType(
        listOf("bpmn"),
        name
    )

    data class EmailFile(val name: String = "Email File") : OnlinePreviewType(
        listOf("eml"),
        name
    )

    data class EpubFile(val name: String = "Epub File") : OnlinePreviewType(
        listOf("epub"),
        name
    )

    data class ThreeDModelFile(val name: String = "3D Model File") : OnlinePreviewType(
        listOf(
            "obj",
            "3ds",
            "stl",
            "ply",
            "gltf",
            "glb",
            "off",
            "3dm",
            "fbx",
            "dae",
            "wrl",
            "3mf",
            "ifc",
            "brep",
            "step",
            "iges",
            "fcstd",
            "bim"
        ), name
    )

    data class CADModelFile(val name: String = "CAD Model File") : OnlinePreviewType(
        listOf("dwg", "dxf"),
        name
    )

    /**
     * "txt", "xml", "md", "java" and "py" also appear in TextDocumentPreview, and PlainText comes
     * earlier in both lookup lists, so fromOnlineExtension("md") returns PlainText.
     */
    data class PlainText(val name: String = "Plain Text") : OnlinePreviewType(
        listOf("txt", "xml", "md", "java", "php", "py", "js", "css"),
        name
    )

    data class CompressedFile(val name: String = "Compressed File") : OnlinePreviewType(
        listOf("zip", "rar", "jar", "tar", "gzip", "7z"),
        name
    )

    data class ImagePreview(val name: String = "Image Preview") : OnlinePreviewType(
        listOf("jpg", "jpeg", "png", "gif", "bmp", "ico", "jfif", "webp", "wbmp"),
        name
    )

    data class TiffFile(val name: String = "TIFF File") : OnlinePreviewType(
        listOf("tif", "tiff"),
        name
    )

    data class TGAFile(val name: String = "TGA File") : OnlinePreviewType(
        listOf("tga"),
        name
    )

    data class SVGFile(val name: String = "SVG File") : OnlinePreviewType(
        listOf("svg"),
        name
    )

    /**
     * In allSupportValues this class comes after LocalAudioFile, so "mp3" and "wav" resolve to
     * LocalAudioFile there, while "mp4" and "flv" resolve here.
     */
    data class AudioVideoFile(val name: String = "Audio/Video File") : OnlinePreviewType(
        listOf("mp3", "wav", "mp4", "flv"),
        name
    )

    /**
     * Shares its default name with AudioVideoFile, but instances of the two still compare unequal
     * because they are different data classes.
     */
    data class LocalAudioFile(val name: String = "Audio/Video File") : OnlinePreviewType(
        listOf("mp3", "flac", "aac", "wav", "ogg", "m4a", "wma", "aiff", "amr", "alac", "au", "ape", "pcm"),
        name
    )


    /**
     * "mp4" is claimed earlier by AudioVideoFile and "ogg" by LocalAudioFile, so firstOrNull in
     * allSupportValues never returns this class for those two.
     */
    data class VideoFormat(val name: String = "Video Format") : OnlinePreviewType(
        listOf(
            "avi",
            "mov",
            "rm",
            "webm",
            "ts",
            "rm",
            "mkv",
            "mpeg",
            "ogg",
            "mpg",
            "rmvb",
            "wmv",
            "3gp",
            "ts",
            "swf",
            "mp4"
        ), name
    )

    data class TextDocumentPreview(val name: String = "Text Document Preview") : OnlinePreviewType(
        listOf(
            "txt",
            "html",
            "htm",
            "asp",
            "jsp",
            "xml",
            "json",
            "properties",
            "md",
            "gitignore",
            "log",
            "java",
            "py",
            "c",
            "cpp",
            "sql",
            "sh",
            "bat",
            "m",
            "bas",
            "prg",
            "cmd"
        ), name
    )

    /**
     * Appears only in aiValues, so only isAiExtenSupport consults this list; its image, "mobi" and
     * other entries do not affect any online or all-support lookup.
     */
    data class AiLibraryDocument(val name: String = "AiLibrary Document") : OnlinePreviewType(
        listOf(
            "doc",
            "docx",
            "xls",
            "xlsx",
            "xlsm",
            "md",
            "txt",
            "csv",
            "epub",
            "mobi",
            "bmp",
            "png",
            "jpg",
            "jpeg",
            "gif",
            "pdf"
        ), name
    )

    /**
     * Listed in onlineValues but not in allSupportValues, so for "a.hwp" isOnlineSupport returns
     * true while isAllSupport returns false.
     */
    data class HWP(val name: String = "hwp") : OnlinePreviewType(
        listOf("hwp", "hwpx"),
        name
    )

    companion object {

        // List order decides which category firstOrNull returns when an extension is shared.
        // ImagePreview, the audio and video types and AiLibraryDocument are left out, so
        // fromOnlineExtension("png") returns null.
        private fun onlineValues(): List<OnlinePreviewType> {
            return listOf(
                OfficeDocument(),
                WPSDocument(),
                OpenOfficeDocument(),
                VisioFile(),
                WindowsImage(),
                PhotoshopFile(),
                DocumentFile(),
                XMindFile(),
                BPMNFile(),
                EmailFile(),
                EpubFile(),
                ThreeDModelFile(),
                CADModelFile(),
                PlainText(),
                CompressedFile(),
                TiffFile(),
                TGAFile(),
                SVGFile(),
                TextDocumentPreview(),
                HWP()
            )
        }

        /**
         * Online preview type by file extension.
         */
        fun fromOnlineExtension(extension: String): OnlinePreviewType? {
            // The input is lowercased first, so "DOCX" matches OfficeDocument; a leading dot is
            // not stripped, so ".docx" gives null.
            return onlineValues().firstOrNull { it.extensions.contains(extension.lowercase()) }
        }

        // File.extension is the text after the last dot of the name, so "report.final.PDF" gives
        // "PDF", which is lowercased to "pdf" and matches DocumentFile.
        fun fromOnlineExtension(file: File): OnlinePreviewType? {
            return onlineValues().firstOrNull { it.extensions.contains(file.extension.lowercase()) }
        }

        /**
         * Determine if online preview is supported by file path.
         */
        fun isOnlineSupport(path: String): Boolean {
            // The path is only wrapped to take its name's extension; nothing is read from disk,
            // and the file does not need to exist.
            val exten = File(path).extension
            return onlineValues().any { it.extensions.contains(exten.lowercase()) }
        }

        fun isOnlineSupport(file: File): Boolean {
            val exten = file.extension
            return onlineValues().any { it.extensions.contains(exten.lowercase()) }
        }

        /** Determine whether online preview is supported by file extension. */
        fun isExtenOnlineSupport(extension: String): Boolean {
            // Performs the same membership test as isOnlineExSupport below; the two differ only in
            // name.
            return onlineValues().any { it.extensions.contains(extension.lowercase()) }
        }

        fun isOnlineExSupport(fileextension: String): Boolean {
            return onlineValues().any { it.extensions.contains(fileextension.lowercase()) }
        }


        // Kept separate from the online and all-support lists, so AI support is decided
        // independently of preview support.
        private fun aiValues(): List<OnlinePreviewType> {
            return listOf(AiLibraryDocument())
        }

        fun isAiExtenSupport(file: File): Boolean {
            // For "notes.MOBI" the extension lowercases to "mobi", which AiLibraryDocument lists,
            // so this returns true even though no preview category matches it.
            val exten = file.extension
            return aiValues().any { it.extensions.contains(exten.lowercase()) }
        }

        // Holds every online category except HWP, plus ImagePreview, LocalAudioFile,
        // AudioVideoFile and VideoFormat; the position of the audio entries sets which of them
        // wins for shared extensions.
        private fun allSupportValues(): List<OnlinePreviewType> {
            return listOf(
                OfficeDocument(),
                WPSDocument(),
                OpenOfficeDocument(),
                VisioFile(),
                WindowsImage(),
                PhotoshopFile(),
                DocumentFile(),
                XMindFile(),
                BPMNFile(),
                EmailFile(),
                EpubFile(),
                ThreeDModelFile(),
                CADModelFile(),
                PlainText(),
                CompressedFile(),
                ImagePreview(),
                TiffFile(),
                TGAFile(),
                SVGFile(),
                LocalAudioFile(),
                AudioVideoFile(),
                VideoFormat(),
                TextDocumentPreview()
            )
        }


        //是否支持预览
        fun fromAllExtension(extension: String): OnlinePreviewType? {
            // Example: "MP4" lowercases to "mp4", and AudioVideoFile precedes VideoFormat, so the
            // result is AudioVideoFile; an unknown extension yields null.
            return allSupportValues().firstOrNull { it.extensions.contains(extension.lowercase()) }
        }

        fun fromAllExtension(file: File): OnlinePreviewType? {
            // Same lookup as above, taking the extension from the file's name.
            return allSupportValues().firstOrNull { it.extensions.contains(file.extension.lowercase()) }
        }

        // As with isOnlineSupport, only the name's extension is used, so "a.hwp" is false here
        // because HWP is missing from this list.
        fun isAllSupport(path: String): Boolean {
            val exten = File(path).extension
            return allSupportValues().any { it.extensions.contains(exten.lowercase()) }
        }

        fun isAllSupport(file: File): Boolean {
            val exten = file.extension
            return allSupportValues().any { it.extensions.contains(exten.lowercase()) }
        }

        // Expects a bare extension without a dot; matching ignores case.
        fun isAllExtenSupport(extension: String): Boolean {
            return allSupportValues().any { it.extensions.contains(extension.lowercase()) }
        }
    }
}
