package com.tormetix.media.ptz;

/**
 * One pan-tilt-zoom command for a camera: what to do, which way, and for how long.
 */
public class PtzCommand {

    public enum Operation {
        Move, Stop, Locate
    }

    public enum Direction {
        Up, Down, Left, Right, ZoomIn, ZoomOut
    }

    /**
     * Forever and Long run until a Stop; Generral and Short are single steps, Short the shorter.
     */
    public enum Duration {
        Forever, Long, Generral, Short
    }

    private Operation operation;
    private Direction direction;
    /**
     * Stays Generral unless setDuration is called; the constructor does not set it.
     */
    private Duration duration = Duration.Generral;

    /**
     * Neither argument is checked, so operation and direction may be null.
     */
    public PtzCommand(Operation operation, Direction direction) {
        this.operation = operation;
        this.direction = direction;
    }

    public Operation getOperation() {
        return operation;
    }

    public Direction getDirection() {
        return direction;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }
}
