package d.g.b.a0;

/**
 * What drives a stamp picker: set on the picker fragment by its host.
 */
public interface StampPickerController {
}
