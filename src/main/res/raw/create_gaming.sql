CREATE TABLE IF NOT EXISTS GAMING (_id TEXT PRIMARY KEY, timestamp INTEGER, inbound INTEGER, current_user TEXT, user_involved TEXT, seen INTEGER)
