package com.telsalio.timeiq.enterprise.connections;

import java.util.Properties;

/**
 * The login of a connection pool: user, password and the connection
 * properties handed to every connection the pool opens.
 */
final class LoginInfo {
	private final String user;
	private final String password;
	private final Properties props;

	LoginInfo(String user, String password, Properties props) {
		this.user = user;
		this.password = password;
		this.props = props;
	}

	String getUser() {
		return user;
	}

	String getPassword() {
		return password;
	}

	/** the live properties; callers that hand them out clone them */
	Properties getProps() {
		return props;
	}
}
