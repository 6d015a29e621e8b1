owner 2,男孩女孩欢迎你!
