import javax.microedition.lcdui.Image;

/**
 * The sheet the pet is drawn from: the egg's, or that of the pet's stage.
 */
public final class PetSprite
{
	public Image image;
}
