// Stand-in for the Sina Weibo SDK, which can't be had here: the signed-in user.
package weibo4android;

public class User {
	private final String name;

	public User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
