/*
 * An immutable pair returned by each decoding pass.
 */
package qr.decode;

/** The outcome of one decoding pass: the segment so far and whether the field has ended. */
final class SegmentResult {

  private final DecodedSegment segment;
  private final boolean done;

  /**
   * Used when a pass produces no segment. getSegment then returns null, so check it before reading
   * it.
   */
  SegmentResult(boolean done) {
    this(null, done);
  }

  SegmentResult(DecodedSegment segment, boolean done) {
    this.segment = segment;
    this.done = done;
  }

  DecodedSegment getSegment() {
    return segment;
  }

  boolean isDone() {
    return done;
  }
}
