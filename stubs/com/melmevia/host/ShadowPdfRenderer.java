// Stand-in (stubs/, see README): Android's PdfRenderer, handed on to Apache PDFBox.
package com.melmevia.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the host's PDF renderer. Robolectric cannot run android.graphics.pdf.PdfRenderer
 * on SDK 35, so this shadow hands the page count, the page sizes and the rendering on to Apache
 * PDFBox. Registered in robolectric.properties for the tests and the start.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer realRenderer;
    private PDDocument document;
    private PDFRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The stream stays open: closing it would close input, which belongs to the caller.
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position()) >= 0) { }
        document = Loader.loadPDF(bytes.array());
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer),
                ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    /** One page, sized in points like the platform's. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer owner;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.owner = Shadow.extract(renderer);
            this.index = index;
        }

        private PDRectangle box() {
            return owner.document.getPage(index).getCropBox();
        }

        @Implementation
        protected int getWidth() {
            return (int) box().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box().getHeight();
        }

        /** Renders the page over the whole bitmap; the caller passes no clip or transform. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode)
                throws IOException {
            int width = destination.getWidth();
            int height = destination.getHeight();
            // PDFBox clears the page with the graphics' background, so it draws on a transparent
            // layer that then goes over the bitmap's own pixels.
            BufferedImage layer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = layer.createGraphics();
            graphics.setBackground(new java.awt.Color(0, 0, 0, 0));
            graphics.scale(width / box().getWidth(), height / box().getHeight());
            owner.renderer.renderPageToGraphics(index, graphics);
            graphics.dispose();

            int[] pixels = new int[width * height];
            destination.getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            page.setRGB(0, 0, width, height, pixels, 0, width);
            Graphics2D over = page.createGraphics();
            over.drawImage(layer, 0, 0, null);
            over.dispose();
            page.getRGB(0, 0, width, height, pixels, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {}
    }
}
