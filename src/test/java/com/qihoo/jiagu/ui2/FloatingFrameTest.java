package com.qihoo.jiagu.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The floating frame moves by its title area. */
class FloatingFrameTest {

    @Test
    void draggingMovesTheFrameAndKeepsItsSize() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FloatingFrame frame = new FloatingFrame();
            frame.setSize(200, 100);
            frame.dragging = true;
            FloatingFrame.dragOffset.setLocation(10, 5);
            new DialogDragListener(frame).mouseDragged(new MouseEvent(frame, MouseEvent.MOUSE_DRAGGED,
                    0, 0, 10, 5, 310, 205, 0, false, MouseEvent.BUTTON1));
            assertEquals(new Point(300, 200), frame.getLocation());
            assertEquals(new Dimension(200, 100), frame.getSize());
            frame.dispose();
        });
    }
}
